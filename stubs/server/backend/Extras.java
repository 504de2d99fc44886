package backend;

public class Extras {

    Extras(Backend b) {
    }
}
