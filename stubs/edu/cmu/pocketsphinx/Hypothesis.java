/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here; the speech engine is not rebuilt. Only the members PlayerActivity calls.
 * See SpeechRecognizer for what it hears.
 */
package edu.cmu.pocketsphinx;

public class Hypothesis {
    private final String hypstr;

    public Hypothesis(String hypstr) {
        this.hypstr = hypstr;
    }

    public String getHypstr() {
        return hypstr;
    }
}
