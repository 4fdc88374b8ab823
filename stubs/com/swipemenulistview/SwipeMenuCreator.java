// Replacement for the app-bundled swipe menu list: the creator that fills the menu of each row.
package com.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
