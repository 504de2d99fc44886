package backend;

public class Orders {

    Orders(Backend b) {
    }
}
