/*
 * Contract for fragments that can place a child fragment in themselves.
 */
package com.nortanix.sampleit.fragment;

public interface ParentFragment {

  void showChild(BaseChildFragment rootFragment, boolean addToBackStack);
}
