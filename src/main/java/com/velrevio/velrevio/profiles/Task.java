/*
 * Abstract base for a unit of work run through execute.
 */
package com.velrevio.velrevio.profiles;

public abstract class Task {

    public abstract void execute();
}
