package backend;

public class Lists {

    Lists(Backend b) {
    }
}
