package backend;

public class Security {

    Security(Backend b) {
    }
}
