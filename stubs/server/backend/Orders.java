package backend;

class Orders {

    Orders(Backend b) {
    }
}
