/*
 * Holds one user as an immutable record. All six fields are final, set once by the constructor and
 * exposed through getters only.
 */
package com.xh.libcommon.model;

public class User {
    private final int id;
    private final String name;
    private final String password;
    private final String email;
    private final String token;
    private final int age;

    /**
     * Stores each argument exactly as given, with no checks, so any field may be null.
     */
    public User(int id, String name, String password, String email, String token, int age) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.email = email;
        this.token = token;
        this.age = age;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getEmail() {
        return email;
    }

    public String getToken() {
        return token;
    }

    public int getAge() {
        return age;
    }
}
