package com.jaltalor.core.lang;

import java.util.Observable;

/**
 * An Observable whose notifyObservers always reaches the observers: the changed flag is set first.
 */
@SuppressWarnings("deprecation")
public class FlagObservable extends Observable {

    @Override
    public void notifyObservers(Object arg) {
        setChanged();
        super.notifyObservers(arg);
    }
}
