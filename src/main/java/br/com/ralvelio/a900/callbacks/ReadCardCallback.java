/*
 * Receives the events of one card read: its start, the CardData on success, general or
 * reading-specific errors, interruptions in three forms, and a list of applications to choose
 * from.
 */
package br.com.ralvelio.a900.callbacks;

import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.vo.CardData;

import java.util.List;

public interface ReadCardCallback {
    void onStartReadingCard();

    void onSuccess(CardData cardData);

    void onError(Error error, String message);

    void onCardReadingError(CardReadingErrorType cardReadingErrorType);

    void onInterrupted();

    void onInterrupted(Object object);

    void onInterrupted(int cause);

    void multiApplicationCardMenu(List<String> applicationsList);
}
