package backend;

class Lists {

    Lists(Backend b) {
    }
}
