package backend;

class Security {

    Security(Backend b) {
    }
}
