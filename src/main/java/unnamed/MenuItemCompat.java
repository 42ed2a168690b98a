/*
 * Sets optional MenuItem attributes in a way that works on any API level. Each public setter first
 * checks whether the item is a MenuItemWrapper and, if so, hands the value to it and stops.
 * Otherwise it forwards to the nested MenuItemApi only on Android O (API 26) or later, where the
 * platform MenuItem methods exist, and does nothing on older releases.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MenuItem;

public abstract class MenuItemCompat {

    /**
     * Unlike the other setters there is no platform fallback: a plain MenuItem is returned as
     * given without the provider being attached, while a wrapper returns whatever its own setter
     * returns.
     */
    public static MenuItem setActionProvider(MenuItem item, ActionProvider provider) {
        if (item instanceof MenuItemWrapper) {
            return ((MenuItemWrapper) item).setActionProvider(provider);
        }
        return item;
    }

    /**
     * The modifiers are a key meta-state mask such as KeyEvent.META_CTRL_ON, applied together with
     * the shortcut character.
     */
    public static void setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
        if (item instanceof MenuItemWrapper) {
            ((MenuItemWrapper) item).setAlphabeticShortcut(alphaChar, alphaModifiers);
            // Returning here keeps a wrapper from also reaching the platform call below, so the
            // value is applied once.
            return;
        }
        // Before O a plain item is left unchanged and the modifiers are dropped; for example on
        // API 25 a call with 'a' and META_CTRL_ON has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setAlphabeticShortcut(item, alphaChar, alphaModifiers);
        }
    }

    public static void setContentDescription(MenuItem item, CharSequence contentDescription) {
        if (item instanceof MenuItemWrapper) {
            ((MenuItemWrapper) item).setContentDescription(contentDescription);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setContentDescription(item, contentDescription);
        }
    }

    public static void setIconTintList(MenuItem item, ColorStateList iconTintList) {
        if (item instanceof MenuItemWrapper) {
            ((MenuItemWrapper) item).setIconTintList(iconTintList);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setIconTintList(item, iconTintList);
        }
    }

    public static void setIconTintMode(MenuItem item, PorterDuff.Mode iconTintMode) {
        if (item instanceof MenuItemWrapper) {
            ((MenuItemWrapper) item).setIconTintMode(iconTintMode);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setIconTintMode(item, iconTintMode);
        }
    }

    /**
     * Same routing as setAlphabeticShortcut, for the numeric key and its modifiers.
     */
    public static void setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
        if (item instanceof MenuItemWrapper) {
            ((MenuItemWrapper) item).setNumericShortcut(numericChar, numericModifiers);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setNumericShortcut(item, numericChar, numericModifiers);
        }
    }

    public static void setTooltipText(MenuItem item, CharSequence tooltipText) {
        if (item instanceof MenuItemWrapper) {
            ((MenuItemWrapper) item).setTooltipText(tooltipText);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            MenuItemApi.setTooltipText(item, tooltipText);
        }
    }

    /**
     * Static pass-throughs to MenuItem methods that exist only from API 26; callers must check the
     * SDK level first, as the outer setters do, because on older devices these methods are absent
     * at runtime.
     */
    public abstract static class MenuItemApi {

        public static int getAlphabeticModifiers(MenuItem item) {
            return item.getAlphabeticModifiers();
        }

        public static CharSequence getContentDescription(MenuItem item) {
            return item.getContentDescription();
        }

        public static ColorStateList getIconTintList(MenuItem item) {
            return item.getIconTintList();
        }

        public static PorterDuff.Mode getIconTintMode(MenuItem item) {
            return item.getIconTintMode();
        }

        public static int getNumericModifiers(MenuItem item) {
            return item.getNumericModifiers();
        }

        public static CharSequence getTooltipText(MenuItem item) {
            return item.getTooltipText();
        }

        public static MenuItem setAlphabeticShortcut(MenuItem item, char alphaChar, int alphaModifiers) {
            return item.setAlphabeticShortcut(alphaChar, alphaModifiers);
        }

        public static MenuItem setContentDescription(MenuItem item, CharSequence contentDescription) {
            return item.setContentDescription(contentDescription);
        }

        public static MenuItem setIconTintList(MenuItem item, ColorStateList iconTintList) {
            return item.setIconTintList(iconTintList);
        }

        public static MenuItem setIconTintMode(MenuItem item, PorterDuff.Mode iconTintMode) {
            return item.setIconTintMode(iconTintMode);
        }

        public static MenuItem setNumericShortcut(MenuItem item, char numericChar, int numericModifiers) {
            return item.setNumericShortcut(numericChar, numericModifiers);
        }

        /**
         * Sets both shortcut characters and both modifier masks in one platform call; the numeric
         * pair comes first in the argument order.
         */
        public static MenuItem setShortcut(MenuItem item, char numericChar, char alphaChar, int numericModifiers, int alphaModifiers) {
            return item.setShortcut(numericChar, alphaChar, numericModifiers, alphaModifiers);
        }

        public static MenuItem setTooltipText(MenuItem item, CharSequence tooltipText) {
            return item.setTooltipText(tooltipText);
        }
    }
}
