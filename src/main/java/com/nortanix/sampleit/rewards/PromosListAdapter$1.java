package com.nortanix.sampleit.rewards;

/* synthetic */ class PromosListAdapter$1 {
}
