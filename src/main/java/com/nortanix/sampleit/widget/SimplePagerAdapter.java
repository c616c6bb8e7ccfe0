/*
 * Supplies ViewPager pages as views built by the subclass and cached in a growable array indexed
 * by page position, so each position's view is created once and then reused. instantiateItem
 * fetches or creates the cached view and adds it to the container. destroyItem only detaches it
 * from its parent and leaves it cached for the next instantiation. The view object itself serves
 * as the page key.
 */
package com.nortanix.sampleit.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class SimplePagerAdapter <T extends View> extends PagerAdapter {

    private Context context;
    /**
     * One cache slot per page position, starting with 8 and grown by ensureCapacity.
     */
    private View[] views = new View[8];
    private T current;
    private int position;

    public SimplePagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Doubles the array until position fits, e.g. length 8 and position 8 gives 16, position 20
     * gives 32; existing entries keep their slots.
     */
    private void ensureCapacity(final int position) {
        while (views.length <= position) {
            final View[] tmp = new View[views.length * 2];
            System.arraycopy(views, 0, tmp, 0, views.length);
            views = tmp;
        }
    }

    /**
     * Called at most once per position while its view stays cached; convertView is always null
     * here.
     */
    public abstract T createView(final int position, final View convertView);

    public abstract int getPageCount();

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        return instantiateView(container, position);
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final View view = (View) object;
        removeFromParent(view);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    public T instantiateView(final ViewGroup container, final int position) {
        final T view = getView(position);

        // With a null container the cached view is returned without being attached.
        if (null != container) {
            container.addView(view);
        }

        return view;
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        this.position = position;
        current = (T) object;
    }

    protected void removeFromParent(final View view) {
        final ViewParent parent = view.getParent();
        if (null != parent && parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    /**
     * position must be non-negative; a cached view comes back as is, so any state set on it
     * survives destroy and re-instantiation.
     */
    T getView(final int position) {
        ensureCapacity(position);
        if (views[position] == null) {
            views[position] = createView(position, null);
        }
        return (T) views[position];
    }
}
