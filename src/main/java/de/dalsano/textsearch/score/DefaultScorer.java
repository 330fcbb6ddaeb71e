/*
 * Scores a candidate's content against a text query, writing the score into match.q and recording
 * matched strings on the Match. A whole-phrase hit is checked first: case-sensitive before
 * lowercase, and whitespace-bounded (via containsPadded) before plain substring, with the first
 * success fixing the score. Only when no phrase check succeeds does it fall back to a weighted sum
 * of how much of the total word and fragment length appears in the content. Case-sensitive hits
 * are weighted above case-insensitive ones. score is synchronized, so calls on one instance run
 * one at a time.
 */
package de.dalsano.textsearch.score;

import de.dalsano.texthtml.text.TextTool;
import de.dalsano.textsearch.Match;
import de.dalsano.textsearch.util.TextIndexTool;

import java.util.List;

import org.zallalix.log.api.Logger;
import org.zallalix.log.api.LoggerFactory;

public class DefaultScorer<V> implements IScorer<V> {
    
    private static final Logger log = LoggerFactory.getLogger(DefaultScorer.class);
    
    // TODO add something related to document score (or entity score)?
    
    // TODO consider various regexps
    
    private static final double WEIGHT_PHRASE_SOLITAIRE_CASE = 120;
    /**
     * Phrase weights by the first check that succeeds: 120 for a case-sensitive padded hit, 105
     * for a case-sensitive inner hit, 110 for a lowercase padded hit and 100 for a lowercase inner
     * hit. Because of that order, content with both a case-sensitive inner hit and a lowercase
     * padded hit scores 105.
     */
    private static final double WEIGHT_PHRASE_SOLITAIRE_NOCASE = 110;
    private static final double WEIGHT_PHRASE_INSIDE_CASE = 105;
    private static final double WEIGHT_PHRASE_INSISE_NOCASE = 100;
    
    /**
     * Fallback weights for the word ratios c (exact case) and d (case-insensitive only).
     */
    private static final double WEIGHT_C = 12;
    private static final double WEIGHT_D = 10;
    
    /**
     * Fallback weights for the fragment ratios e and f, an order of magnitude below the word
     * weights.
     */
    private static final double WEIGHT_E = 1.2;
    private static final double WEIGHT_F = 1;
    
    /**
     * Every path assigns match.q exactly once, overwriting any earlier value. In the fallback
     * branch, words and fragments must be non-null because isEmpty is called on them.
     */
    @Override
    public synchronized void score(Match<V> match, String content, String phrase, List<String> words, List<String> fragments) {
        
        // Content and phrase must be non-null and non-blank; these asserts only check that when
        // assertions are enabled.
        assert content != null;
        assert TextTool.trim(content).length() > 0;
        
        assert phrase != null;
        assert TextTool.trim(phrase).length() > 0;
        
        // find phrase
        if (containsPadded(content, phrase)) { // regexp equivalent: (^|\\s)$phrase($|\\s)
            // solo
            match.q = WEIGHT_PHRASE_SOLITAIRE_CASE;
            match.addMatchedString(phrase);
        } else if (content.contains(phrase)) {
            // included (case sensitive)
            match.q = WEIGHT_PHRASE_INSIDE_CASE;
            match.addMatchedString(phrase);
        } else {
            // try lowercase
            String contentLowercase = content.toLowerCase();
            // toLowerCase without arguments uses the default locale, so the case-insensitive path
            // depends on the JVM locale.
            String phraseLowercase = phrase.toLowerCase();
            if (containsPadded(contentLowercase, phraseLowercase)) { // (^|\\s)$phrase($|\\s)
                match.q = WEIGHT_PHRASE_SOLITAIRE_NOCASE;
                // The original phrase is recorded, not its lowercase form.
                match.addMatchedString(phrase);
            } else if (contentLowercase.contains(phraseLowercase)) {
                match.q = WEIGHT_PHRASE_INSISE_NOCASE;
                match.addMatchedString(phrase);
            } else {
                
                // weights
                double c = 1.0;
                // All four ratios start at 1.0 and stay there when their list is empty; with both
                // lists empty, q becomes 12 + 10 + 1.2 + 1 = 24.2.
                double d = 1.0;
                double e = 1.0;
                double f = 1.0;
                
                // tracking
                int matchedWordsCaseSensitive = 0;
                int matchedWordsCaseInsensitive = 0;
                int matchedFragmentsCaseSensitive = 0;
                int matchedFragmentsCaseInsensitive = 0;
                
                // totals with weight
                // compute score: words and fragments
                int sumOfWordLengths = -1;
                // sumOfWordLengths stays -1 when there are no words and then only shows up in the
                // trace log.
                if (!words.isEmpty()) {
                    // (regular) words at all positions
                    sumOfWordLengths = TextIndexTool.sumOfStringLengths(words);
                    assert sumOfWordLengths > 0 : words;
                    for (String word : words) {
                        assert word != null;
                        assert TextTool.trim(word).length() > 0;
                        // Each word is credited once, exact case first; case-insensitive credit
                        // goes only to words missing in exact case, and repeats in the content add
                        // nothing.
                        if (content.contains(word)) {
                            matchedWordsCaseSensitive += word.length();
                            match.addMatchedString(word);
                        } else if (contentLowercase.contains(word.toLowerCase())) {
                            matchedWordsCaseInsensitive += word.length();
                            match.addMatchedString(word);
                        }
                    }
                    // Example with the phrase missed: words [Foo, bar] total 6, and content "foo
                    // bar" holds bar exactly and Foo only in lowercase, so c = 3/6 = 0.5 and d =
                    // 0.5.
                    c = (double)matchedWordsCaseSensitive / sumOfWordLengths;
                    d = (double)matchedWordsCaseInsensitive / sumOfWordLengths;
                }
                
                int sumOfFragmentLengths = -1;
                if (!fragments.isEmpty()) {
                    // char fragments
                    sumOfFragmentLengths = TextIndexTool.sumOfStringLengths(fragments);
                    assert sumOfFragmentLengths > 0;
                    for (String fragment : fragments) {
                        // A fragment already recorded, for instance one equal to a matched word,
                        // is skipped but still counts in the denominator, so it lowers e and f.
                        if (match.hasMatchedString(fragment)) {
                            // skip - already matched
                        } else if (content.contains(fragment)) {
                            matchedFragmentsCaseSensitive += fragment.length();
                            match.addMatchedString(fragment);
                        } else if (contentLowercase.contains(fragment.toLowerCase())) {
                            matchedFragmentsCaseInsensitive += fragment.length();
                            match.addMatchedString(fragment);
                        }
                    }
                    e = (double)matchedFragmentsCaseSensitive / sumOfFragmentLengths;
                    f = (double)matchedFragmentsCaseInsensitive / sumOfFragmentLengths;
                }
                
                // Continuing the example with no fragments (e = f = 1.0): 12*0.5 + 10*0.5 + 1.2 +
                // 1 = 13.2.
                match.q = WEIGHT_C * c + WEIGHT_D * d + WEIGHT_E * e + WEIGHT_F * f;
                // The guard avoids building the long message when trace logging is off.
                if (log.isTraceEnabled()) {
                    log.trace("q=" + match.q + " matchedWordsCaseSensitive=" + matchedWordsCaseSensitive
                            + " matchedWordsCaseInsensitive=" + matchedWordsCaseInsensitive
                            + " matchedfragmentsCaseSensitive=" + matchedFragmentsCaseSensitive
                            + " matchedfragmentsCaseInsensitive=" + matchedFragmentsCaseInsensitive + " sumOfWordLengths=" + sumOfWordLengths
                            + " sumOfFragmentLengths=" + sumOfFragmentLengths + "\n"
                            + " c=" + c + " d=" + d + " e=" + e + " f=" + f);
                }
            }
            
        }
    }
    
    /**
     * Tries each occurrence of part from left to right and accepts the first one with whitespace
     * or a string edge on both sides. Example: in "Hello World", "ell" is found at 1 but preceded
     * by 'H', and the next search from 2 finds nothing, so the result is false.
     */
    private static boolean containsPadded(String s, String part) {
        assert s != null;
        int i = -1;
        do {
            i = s.indexOf(part, i + 1);
            if (i == -1) {
                return false;
            }
            // i - 1 is read only when i > 0, and the index after the match only when it is before
            // the end, so neither lookup goes out of range.
            if ((i == 0 || isWhitespace(s.codePointAt(i - 1)))
                    && (i + part.length() == s.length() || isWhitespace(s.codePointAt(i + part.length())))) {
                return true;
            }
        } while (i >= 0);
        return false;
    }
    
    /**
     * Only space, newline, tab and carriage return count, so punctuation or other Unicode spaces
     * don't bound a phrase.
     */
    private static boolean isWhitespace(int c) {
        return c == ' ' || c == '\n' || c == '\t' || c == '\r';
    }
    
    /**
     * Prints true, true, false for the three sample checks.
     */
    public static void main(String[] args) {
        System.out.println(containsPadded("Hello World", "Hello"));
        System.out.println(containsPadded("Hello World", "World"));
        System.out.println(containsPadded("Hello World", "ell"));
    }
    
}
