/*
 * Checks several library widgets and the DESede helper on their own, under Robolectric, with the
 * game activity from SdkTestBase as their context. Each test builds one subject and drives it
 * through a layout, measure, draw, touch or dialog call. It then checks what the call produced.
 * Only the dialog test touches the shared events list, through its confirm listener.
 */
package com.privilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.Layout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.privilin.loginplugin.algorithm.DesedeCrypto;
import com.privilin.payPlugin.view.KeyboardListenRelativeLayout;
import com.privilin.payPlugin.view.LoadingDialog;
import com.privilin.payPlugin.view.ZHCustomCheckBox;
import com.privilin.payPlugin.view.ZHViewPagerExt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class LibraryViewsTest extends SdkTestBase {

	@Test
	public void decryptsDesedeBase64TextAndRefusesGarbage() throws Exception {
		// The key is 24 ASCII characters, so it is 24 UTF-8 bytes, the length a three-key DESede
		// SecretKeySpec takes.
		String key = "0123456789abcdefghijklmn";
		// The UTF-8 text is 85 bytes and includes non-ASCII characters, so decryptDesede must
		// decode UTF-8, not just ASCII.
		String text = "{\"code\":1000,\"message\":\"成功\",\"data\":{\"note\":\"a text longer than one Base64 line\"}}";
		// The expected ciphertext is made here with the JCE, independent of DesedeCrypto. PKCS5
		// padding rounds the 85 bytes up to the next multiple of 8, which is 88.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DESede"));
		// The MIME encoder wraps lines at 76 characters. The 88 cipher bytes become 120 Base64
		// characters, so sealed holds a line break that decryptDesede has to accept.
		String sealed = Base64.getMimeEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		assertEquals(text, DesedeCrypto.decryptDesede(key, sealed));
		// Input that is not such ciphertext must make it return null rather than throw.
		assertNull(DesedeCrypto.decryptDesede(key, "not an answer"));
	}

	@Test
	public void keyboardStateFollowsTheLayoutHeight() {
		// The same height of 800 gives INIT the first time and HIDE the third, so each state
		// depends on the height from the previous layout pass. The three calls must therefore run
		// in this order.
		KeyboardListenRelativeLayout layout = new KeyboardListenRelativeLayout(game);
		layout.layout(0, 0, 480, 800);
		assertEquals(KeyboardListenRelativeLayout.STATE_INIT, layout.getState());
		layout.layout(0, 0, 480, 500);
		assertEquals(KeyboardListenRelativeLayout.STATE_KEYBOARD_SHOW, layout.getState());
		layout.layout(0, 0, 480, 800);
		assertEquals(KeyboardListenRelativeLayout.STATE_KEYBOARD_HIDE, layout.getState());
	}

	@Test
	public void checkBoxMeasuresAndPlacesIconAndTextByGravity() {
		// The icon is 24 wide and 30 tall. The padding is 8 left, 4 top, 6 right and 4 bottom.
		ZHCustomCheckBox box = new ZHCustomCheckBox(game);
		GradientDrawable icon = new GradientDrawable();
		icon.setSize(24, 30);
		box.setButtonDrawable(icon);
		box.setText("Hello");
		box.setPadding(8, 4, 6, 4);
		box.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
		// A spec of 0 has mode bits of zero, which is UNSPECIFIED, so the box takes the size of
		// its content.
		box.measure(0, 0);
		int textWidth = (int) Math.ceil(Layout.getDesiredWidth("Hello", box.getPaint()));
		// For a text width w, the box must measure w + 8 + 24, that is, w + 32.
		assertEquals(textWidth + 8 + 24, box.getMeasuredWidth());
		// The height follows the 30-pixel icon plus 4 of top padding and 4 of bottom padding: 38
		// in all.
		assertEquals(30 + 8, box.getMeasuredHeight());
		box.layout(0, 0, 200, 60);
		final float[] drawn = new float[3];
		// This Canvas draws nothing. It records the x of drawText and the glyph band from baseline
		// + ascent (ascent is negative) down to baseline + descent.
		Canvas canvas = new Canvas() {
			public void drawText(String text, float x, float y, Paint paint) {
				Paint.FontMetrics fm = paint.getFontMetrics();
				drawn[0] = x;
				drawn[1] = y + fm.ascent;
				drawn[2] = y + fm.descent;
			}
		};
		// In a 60-high box with 4 of padding at top and bottom, the tops are: TOP gives 4,
		// CENTER_VERTICAL gives 4 + (52 - 30) / 2 = 15, and BOTTOM gives 60 - 4 - 30 = 26.
		int[] iconTops = { 4, 15, 26 };
		int[] gravities = { Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM };
		for (int i = 0; i < 3; i++) {
			box.setGravity(Gravity.LEFT | gravities[i]);
			box.draw(canvas);
			Rect bounds = icon.getBounds();
			assertEquals(new Rect(0, iconTops[i], 24, iconTops[i] + 30), bounds);
			// For every vertical gravity, the text starts at x = 24 + 8 = 32.
			assertEquals(24 + 8, drawn[0], 0);
			// The text's ascent-to-descent band must lie within the icon's top and bottom, so the
			// text moves together with the icon.
			assertTrue("text " + drawn[1] + ".." + drawn[2] + " beside the icon " + bounds,
					drawn[1] >= bounds.top && drawn[2] <= bounds.bottom);
		}
		box.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		box.draw(canvas);
		// With RIGHT gravity, the text ends at the right padding: it starts at 200 - 6 - w.
		assertEquals(200 - 6 - textWidth, drawn[0], 0);
		box.setLayoutParams(new ViewGroup.LayoutParams(150, -2));
		// With an EXACTLY spec, the measured width is 150, whatever the content needs.
		box.measure(View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY), 0);
		assertEquals(150, box.getMeasuredWidth());
	}

	@Test
	public void pagerTakesTouchesOnlyOnceScrollable() {
		ZHViewPagerExt pager = new ZHViewPagerExt(game);
		// Two plain pages are enough to give the pager something to scroll to.
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 2;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(container.getContext());
				container.addView(page);
				return page;
			}
		});
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		// Until setScrollable(true) is called, the pager neither intercepts nor consumes touches.
		// The same down event is reused for every call.
		assertFalse(pager.onInterceptTouchEvent(down));
		assertFalse(pager.dispatchTouchEvent(down));
		pager.setScrollable(true);
		assertTrue(pager.dispatchTouchEvent(down));
	}

	@Test
	public void loadingDialogShowsItsButtonOnlyWhenAsked() {
		// The dialog is taken from ShadowDialog right after construction, so the constructor is
		// what creates it and shows it.
		LoadingDialog loading = new LoadingDialog(game);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.getWindow().getDecorView();
		View confirm = withText(root, "确定");
		// The confirm button already exists in the window but is hidden until showButton is
		// called.
		assertFalse(confirm.isShown());
		loading.setMessage("请稍候");
		// withText is used here only as a check that the new message is now in the dialog.
		withText(root, "请稍候");
		loading.showButton();
		assertTrue(confirm.isShown());
		loading.setConfirmListener(v -> events.add("confirm"));
		confirm.performClick();
		assertEquals("[confirm]", events.toString());
		loading.dismiss();
		assertFalse(dialog.isShowing());
		// show reopens the same Dialog object after dismiss.
		loading.show();
		assertTrue(dialog.isShowing());
	}
}
