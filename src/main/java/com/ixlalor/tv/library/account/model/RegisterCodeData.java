package com.ixlalor.tv.library.account.model;

/**
 * The ticket that ties the code sent by e-mail to the call that uses it.
 */
public class RegisterCodeData {
    private String ticket;

    public String getTicket() {
        return ticket;
    }
}
