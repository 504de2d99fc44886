package backend;

public class Money {

    Money(Backend b) {
    }
}
