/*
 * A checked exception, so every caller of a model that throws it must catch or declare it.
 */
package com.privenex.parent.base;

/**
 * Thrown by the models when a required input is missing; the message is shown to the user.
 */
public class EmptyException extends Exception {

    public EmptyException(String message) {
        super(message);
    }
}
