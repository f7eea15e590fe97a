/*
 * Checks two things that need Android's resource and Bundle machinery. First, the SDK's id
 * constants resolve to the expected style, theme, color and string. Second, NotificationMessage
 * parses a push Bundle whose values are JSON strings into its typed fields.
 */
package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.res.TypedArray;
import android.os.Bundle;

import org.junit.Test;

public class AndroidSetupTest extends SdkTest {
    @Test
    public void resourcesKeepTheirPinnedIds() {
        // Reads layout_width from the style with a default of 0, so the assert below fails unless
        // the style sets it. -1 is MATCH_PARENT.
        TypedArray row = app().obtainStyledAttributes(ResourceIds.buttonRowStyleId, new int[]{android.R.attr.layout_width});
        assertEquals(-1, row.getLayoutDimension(0, 0));
        // A TypedArray must be recycled after use.
        row.recycle();
        assertEquals("SmTheme", app().getResources().getResourceEntryName(ResourceIds.themeId));
        // getColor throws if the id does not resolve to a color, and the nonzero check rejects a
        // color whose value is 0.
        assertNotEquals(0, app().getResources().getColor(SdkResources.accentColorId, null));
        assertEquals("OK", app().getString(StringIds.resourceId));
    }

    @Test
    public void pushBundleBecomesANotificationMessage() {
        Bundle bundle = new Bundle();
        // aps holds the alert's title and body, plus the badge, as nested JSON text.
        bundle.putString("aps", "{\"alert\":{\"title\":\"Sale\",\"body\":\"Half price\"},\"badge\":2}");
        // data is JSON text escaped inside the sm JSON, so it is parsed twice before offer maps to
        // 42.
        bundle.putString("sm", "{\"id\":\"m1\",\"type\":0,\"data\":\"{\\\"offer\\\":\\\"42\\\"}\"}");
        // The action type is the string url for the first button and the number 0 for the second,
        // and the asserts expect ActionType.url and ActionType.simple.
        bundle.putString("btn", "[{\"label\":\"Open\",\"buttonId\":\"b1\",\"actionType\":\"url\",\"url\":\"https://example.org\"},"
                + "{\"label\":\"Later\",\"buttonId\":\"b2\",\"actionType\":0}]");
        // pushType is given as a string, and the assert below expects "1" to become ShowDialog.
        bundle.putString("pushType", "1");
        NotificationMessage message = new NotificationMessage(bundle);
        assertEquals("m1", message.messageId);
        assertEquals("Sale", message.title);
        assertEquals("Half price", message.body);
        assertEquals(2, message.badge);
        assertEquals(DisplayType.Alert, message.messageType);
        assertEquals(NotificationMessage.DisplayMode.ShowDialog, message.pushType);
        assertEquals("42", message.data.get("offer"));
        assertEquals(2, message.buttons.length);
        assertEquals(ActionType.url, message.buttons[0].actionType);
        assertEquals(ActionType.simple, message.buttons[1].actionType);
        assertEquals("Later", message.buttons[1].label);
    }
}
