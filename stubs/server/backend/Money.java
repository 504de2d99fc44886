package backend;

class Money {

    Money(Backend b) {
    }
}
