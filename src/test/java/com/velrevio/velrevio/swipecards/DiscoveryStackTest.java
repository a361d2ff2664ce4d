package com.velrevio.velrevio.swipecards;

import static com.velrevio.velrevio.swipecards.DiscoverySupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velrevio.velrevio.R;
import com.velrevio.velrevio.activities.MainActivity;
import com.velrevio.velrevio.session.SessionManager;
import com.velrevio.velrevio.swipecards.cardstackviews.CardStackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DiscoveryStackTest {

    @Test
    public void likeButtonRatesTheTopCardOnTheServer() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        long t0 = System.currentTimeMillis();
        final String me = signIn();
        System.out.println("T signin " + (System.currentTimeMillis() - t0));
        final MainActivity main = openDiscovery();
        System.out.println("T discovery " + (System.currentTimeMillis() - t0));
        CardStackFragment topCard = topCard(main);
        final String top = SessionManager.getInstance().getNextProfile().getProfileId();
        topCard.getView().findViewById(R.id.bt_liker).performClick();
        waitUntil("the like on the server", new Condition() {
            @Override
            public boolean holds() {
                return serverRates(me).contains(top + ":flirt");
            }
        });
        System.out.println("T liked " + (System.currentTimeMillis() - t0));
    }
}
