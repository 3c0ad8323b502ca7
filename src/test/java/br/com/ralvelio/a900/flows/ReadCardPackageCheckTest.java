package br.com.ralvelio.a900.flows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import br.com.ralvelio.a900.callbacks.ReadCardCallback;
import br.com.ralvelio.a900.callbacks.TransactionCallback;
import br.com.ralvelio.a900.enums.CardReadingErrorType;
import br.com.ralvelio.a900.enums.Error;
import br.com.ralvelio.a900.providers.ReadCardProvider;
import br.com.ralvelio.a900.providers.TransactionProvider;
import br.com.ralvelio.a900.root.RalvelioSdkException;
import br.com.ralvelio.a900.vo.CardData;
import br.com.ralvelio.a900.vo.TransactionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Reading a card and the sales that start from a read card are kept to one package: from this app they refuse. */
@RunWith(RobolectricTestRunner.class)
public class ReadCardPackageCheckTest extends FlowTestBase {

    /**
     * This exists because Runnable cannot throw the checked RalvelioSdkException.
     */
    private interface Call {
        void run() throws RalvelioSdkException;
    }

    private static void assertRefused(Call call) {
        try {
            call.run();
            // The AssertionError is not a RalvelioSdkException, so it escapes the catch and a call
            // that returns normally fails the test.
            throw new AssertionError("not refused");
        } catch (RalvelioSdkException e) {
            // The refusal text is pinned exactly.
            assertEquals("Utilização do método depreciada.", e.getMessage());
        }
    }

    @Test
    public void readCardAndCardDataSalesRefuseOutsideTheirPackage() {
        Activity appScreen = appScreen();
        // This is constructed directly, not through getInstance, unlike the transaction provider.
        ReadCardProvider readCard = new ReadCardProvider();
        // The callbacks are set so that the refusal cannot come from a missing callback.
        readCard.setCallback(new ReadCardCallback() {
            public void onStartReadingCard() { }
            public void onSuccess(CardData cardData) { }
            public void onError(Error error, String message) { }
            public void onCardReadingError(CardReadingErrorType type) { }
            public void onInterrupted() { }
            public void onInterrupted(Object object) { }
            public void onInterrupted(int code) { }
            public void multiApplicationCardMenu(List<String> items) { }
        });
        TransactionProvider.getInstance().setCallback(new TransactionCallback() {
            public void onSuccess(TransactionData transactionData) { }
            public void onError(Error error, String message) { }
        });

        assertRefused(() -> readCard.startReadCard(appScreen));
        // With null card data, the refusal has to come before the card data is looked at.
        assertRefused(() -> TransactionProvider.getInstance().startSaleWithCardData(appScreen, null));
        assertRefused(() -> TransactionProvider.getInstance().startSaleFollowingCardReadingError(appScreen, CardReadingErrorType.values()[0]));
        // A refused call must not have started RalvelioActivity.
        assertNull(shadowOf(appScreen).getNextStartedActivity());
    }
}
