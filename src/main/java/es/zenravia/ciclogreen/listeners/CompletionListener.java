/*
 * Single callback signalling that some operation has finished; it carries no result.
 */
package es.zenravia.ciclogreen.listeners;

public interface CompletionListener {
    void onComplete();
}
