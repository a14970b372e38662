/*
 * A single-method callback: every outcome on a board arrives as one Event value passed to onEvent.
 */
package com.dravorio.liner.color;

/**
 * Receives what happens on a board: IDLE once the input listener is set up, READY_FOR_END when the
 * last line is drawn, WIN two seconds later, SHOW_ERROR when a one-way line is drawn backwards.
 */
public interface BoardListener {
    enum Event {
        IDLE, WIN, READY_FOR_END, SHOW_ERROR
    }

    void onEvent(Event event);
}
