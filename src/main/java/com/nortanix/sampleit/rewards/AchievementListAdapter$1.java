package com.nortanix.sampleit.rewards;

/* synthetic */ class AchievementListAdapter$1 {
}
