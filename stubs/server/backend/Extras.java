package backend;

class Extras {

    Extras(Backend b) {
    }
}
