/*
 * Holds one contact's id, name, phone number and email, set once by the constructor; nothing
 * checks them, so any may be null.
 */
package com.mq.myvtg.util;

public class ContactInfo {
    public final String id;
    public final String name;
    public final String phoneNumber;
    public final String email;

    public ContactInfo(String id, String name, String phoneNumber, String email) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.email = email;
    }
}
