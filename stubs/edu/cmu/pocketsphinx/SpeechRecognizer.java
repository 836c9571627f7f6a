/*
 * Stand-in for CMU PocketSphinx for Android (edu.cmu.pocketsphinx), not served by any registry
 * reached here; the speech engine is not rebuilt. Only the members PlayerActivity calls. Its
 * "microphone" is a text file named by the system property speech.input: while listening, every
 * word written to it from then on that the loaded dictionary holds is heard and reported through
 * onPartialResult on the main thread, with the words heard since the utterance started.
 */
package edu.cmu.pocketsphinx;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpeechRecognizer {
    private final Decoder decoder = new Decoder();
    private final Map<String, String> words = new HashMap<>();     // upper case -> as in the dictionary
    private final Set<String> searches = new HashSet<>();
    private final List<RecognitionListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Thread listening;

    SpeechRecognizer(File dictionary) throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(dictionary), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] w = line.trim().split("\\s+");
                if (w[0].length() > 0) words.put(w[0].toUpperCase(Locale.ROOT), w[0]);
            }
        }
    }

    public void addListener(RecognitionListener listener) {
        listeners.add(listener);
    }

    public void addNgramSearch(String name, File lm) {
        searches.add(name);
    }

    public Decoder getDecoder() {
        return decoder;
    }

    /** Starts hearing the words written to the speech.input file from now on. */
    public boolean startListening(String searchName) {
        if (!searches.contains(searchName)) return false;
        stop();
        final String input = System.getProperty("speech.input");
        if (input == null) return true;
        decoder.startUtt();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                listen(new File(input));
            }
        }, "speech");
        t.setDaemon(true);
        listening = t;
        t.start();
        return true;
    }

    public boolean stop() {
        Thread t = listening;
        listening = null;
        if (t == null) return false;
        t.interrupt();
        return true;
    }

    /** Stops listening without a result. */
    public boolean cancel() {
        return stop();
    }

    /** Releases the "microphone": nothing is heard after it. */
    public void shutdown() {
        stop();
        listeners.clear();
    }

    private void listen(File input) {
        long pos = input.length();
        StringBuilder partial = new StringBuilder();
        while (listening == Thread.currentThread()) {
            try {
                if (input.length() > pos) {
                    try (RandomAccessFile f = new RandomAccessFile(input, "r")) {
                        f.seek(pos);
                        byte[] b = new byte[(int) (f.length() - pos)];
                        f.readFully(b);
                        pos += b.length;
                        partial.append(new String(b, StandardCharsets.UTF_8));
                    }
                    int end = Math.max(partial.lastIndexOf(" "), partial.lastIndexOf("\n"));
                    for (String w : partial.substring(0, end + 1).split("\\s+")) {
                        String known = words.get(w.toUpperCase(Locale.ROOT));
                        if (known != null) heard(decoder.hear(known));
                    }
                    partial.delete(0, end + 1);
                }
                Thread.sleep(100);
            } catch (IOException e) {
                return;
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void heard(final String hypothesis) {
        main.post(new Runnable() {
            @Override
            public void run() {
                for (RecognitionListener l : listeners) l.onPartialResult(new Hypothesis(hypothesis));
            }
        });
    }
}
