package cn.telvebex.gamebilling.network;

/** The user name and password a client sends with each request. */
public class Credentials {
    final String username;
    final String password;

    public Credentials(String username, String password) {
        this.username = username;
        this.password = password;
    }
}
