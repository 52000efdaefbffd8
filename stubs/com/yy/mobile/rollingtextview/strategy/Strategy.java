// Stand-in for RollingTextView's com.yy.mobile.rollingtextview.strategy.Strategy (not served here). NormalAnimation
// aligns both texts at the right; a place whose old and new characters share a char order steps through that order,
// any other place switches half-way.
package com.yy.mobile.rollingtextview.strategy;

public final class Strategy {
    public static CharOrderStrategy NormalAnimation() {
        return (from, to, p, orders) -> {
            int n = Math.max(from.length(), to.length());
            StringBuilder sb = new StringBuilder();
            for (int i = n; i > 0; i--) {
                int fi = from.length() - i, ti = to.length() - i;
                char f = fi >= 0 ? from.charAt(fi) : 0, t = ti >= 0 ? to.charAt(ti) : 0;
                char c = p < 0.5f ? f : t;
                for (String o : orders) {
                    int a = o.indexOf(f), b = o.indexOf(t);
                    if (f != 0 && t != 0 && a >= 0 && b >= 0) { c = o.charAt(Math.round(a + (b - a) * p)); break; }
                }
                if (p >= 1f) c = t;
                if (c != 0) sb.append(c);
            }
            return sb.toString();
        };
    }
}
