/*
 * Checks the membership card screen under Robolectric's native graphics. After a login session is
 * stored, pressing the drawer button shows the two stored display names with their colours and top
 * margins, over the card's background colour. The names and colours survive a rotation. The card
 * view alone is drawn into a bitmap to read one pixel.
 */
package com.fenrero.pfclient.module.membershipcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrero.pfclient.AppDriver;
import com.fenrero.pfclient.R;
import com.fenrero.pfclient.activities.MainScreenActivity;
import com.fenrero.pfclient.core.authentication.AuthenticationPreferences;
import com.fenrero.pfclient.module.membershipcard.ui.fragment.MembershipCardFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The membership card button, pressed in the drawer of the started app by a logged-in member. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MembershipCardTest {

	/** The card shows the member's two display names in the target's colours, placed at the card positions. */
	@Test
	public void showsTheLoggedInNamesOnTheCard() {
		// The app opens first and the session is stored afterwards, so the card has to read the
		// login when its button is pressed.
		MainScreenActivity main = AppDriver.openMain();
		// what a successful login stores
		AuthenticationPreferences.createLoginSession(main, "member", "secret", "Pat Member", "Card no. 1001");
		AppDriver.press(main, "Membership card");
		assertTrue(AppDriver.currentFragment(main) instanceof MembershipCardFragment);

		TextView one = (TextView) main.findViewById(R.id.fragment_membershipcard_title1);
		TextView two = (TextView) main.findViewById(R.id.fragment_membershipcard_title2);
		assertEquals("Pat Member", one.getText().toString());
		assertEquals("Card no. 1001", two.getText().toString());
		assertEquals(Color.WHITE, one.getCurrentTextColor());
		assertEquals(Color.rgb(255, 230, 0), two.getCurrentTextColor());
		View card = main.findViewById(R.id.fragment_membershipcard_view);
		Bitmap screen = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
		card.draw(new Canvas(screen));
		// Drawing the card view itself puts the pixel in card coordinates: the middle column, 10
		// pixels above the bottom edge.
		assertEquals(Color.rgb(0x00, 0x4d, 0x40), screen.getPixel(card.getWidth() / 2, card.getHeight() - 10));
		int top1 = ((RelativeLayout.LayoutParams) one.getLayoutParams()).topMargin;
		int top2 = ((RelativeLayout.LayoutParams) two.getLayoutParams()).topMargin;
		// Both names are pushed down from the top, and the second sits lower than the first.
		assertTrue(top1 > 0 && top2 > top1);
	}

	/** Turning the screen rebuilds the card from its target, names and colours included. */
	@Test
	public void theCardStaysAfterTheScreenTurns() {
		// Stored on the application before pressAndTurn, which opens the app itself; the rotated
		// screen must rebuild the card from what is stored.
		AuthenticationPreferences.createLoginSession(RuntimeEnvironment.getApplication(), "member", "secret", "Pat Member", "Card no. 1001");
		MainScreenActivity main = AppDriver.pressAndTurn("Membership card");
		TextView two = (TextView) main.findViewById(R.id.fragment_membershipcard_title2);
		assertEquals("Card no. 1001", two.getText().toString());
		assertEquals(Color.rgb(255, 230, 0), two.getCurrentTextColor());
	}
}
