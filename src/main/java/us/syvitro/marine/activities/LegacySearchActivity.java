package us.syvitro.marine.activities;

/** The search screen of the "use old search" setting; it searches as SearchActivity does. */
public class LegacySearchActivity extends SearchActivity {
}
