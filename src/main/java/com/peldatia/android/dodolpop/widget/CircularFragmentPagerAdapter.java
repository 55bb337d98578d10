/*
 * Pages a list of fragments in a loop by reporting many positions and mapping each one to position
 * modulo the list size. Each fragment gets one FrameLayout container, created on first use and
 * cached under that index. Later positions with the same index move the cached container to the
 * front of the pager instead of creating a new one.
 */
package com.peldatia.android.dodolpop.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class CircularFragmentPagerAdapter extends PagerAdapter {
  private ArrayList<Fragment> mFragments;
  public static final int CIRCULAR_RANGE_DEFAULT = 500;

  private FragmentManager mFragmentManager;
  private SparseArray<FrameLayout> mContainerCache = new SparseArray<FrameLayout>();
  private Context context;

  public CircularFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
    mFragments = fragments;
    mFragmentManager = fm;
  }

  @Override
  public int getCount() {
    // With three or more fragments, 500 positions are offered and they wrap around; with fewer,
    // each fragment appears once and there is no wrapping.
    return (mFragments.size() < 3 ? mFragments.size() : CIRCULAR_RANGE_DEFAULT);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    ViewPager pager = (ViewPager) container;
    context = container.getContext();
    FrameLayout v = null;
    if (mFragments != null && mFragments.size() != 0) {
      // The cache key is the fragment index: with 4 fragments, positions 1, 5 and 9 all share
      // container 1.
      if (mContainerCache.get(position % mFragments.size()) == null) {
        v = new FrameLayout(context);
        // Adding 1 keeps the id non-zero, which FragmentTransaction.replace requires for a
        // container id; position 0 gets id 1.
        v.setId(position + 1);
        pager.addView(v, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.replace(v.getId(), mFragments.get(position % mFragments.size()));
        transaction.commit();
      } else {
        v = mContainerCache.get(position % mFragments.size());
        // Removing the view first lets the same container be re-added at index 0 without it
        // already having a parent.
        pager.removeView(v);
        pager.addView(v, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
      }
      mContainerCache.put(position % mFragments.size(), v);
    }
    // This is null when the fragment list is null or empty.
    return v;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Cached containers are kept attached and reused.
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view.equals(object);
  }
}
