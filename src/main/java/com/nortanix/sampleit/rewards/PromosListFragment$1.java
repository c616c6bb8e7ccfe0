package com.nortanix.sampleit.rewards;

class PromosListFragment$1 implements Runnable {
    final PromosListFragment fragment;

    PromosListFragment$1(PromosListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // 0 is CHOICE_MODE_NONE, which ends multi-select after pending list updates.
        this.fragment.listView.setChoiceMode(0);
    }
}
