package com.helpshift.exceptions;

/** Stand-in for Helpshift's refusal of install credentials. */
public class InstallException extends Exception {
    public InstallException(String message) {
        super(message);
    }
}
