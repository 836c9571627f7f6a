/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here; the speech engine is not rebuilt. Only the members PlayerActivity calls. Its
 * "microphone" is a text file named by the system property speech.input: while listening, every
 * word written to it that the loaded dictionary holds is heard; the decoder keeps the utterance.
 */
package edu.cmu.pocketsphinx;

public class Decoder {
    private final StringBuilder utterance = new StringBuilder();

    /** Starts a new utterance: what was heard so far is forgotten. */
    public synchronized void startUtt() {
        utterance.setLength(0);
    }

    public synchronized void endUtt() {
        utterance.setLength(0);
    }

    /** Adds a heard word and returns the utterance so far. */
    synchronized String hear(String word) {
        if (utterance.length() > 0) utterance.append(' ');
        return utterance.append(word).toString();
    }
}
