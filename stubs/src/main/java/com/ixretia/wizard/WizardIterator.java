// Stand-in for the wizard framework (com.ixretia.wizard): the ordered steps of a wizard and the
// index of the current one.
package com.ixretia.wizard;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class WizardIterator {
    public static class Item {
        private final Component content;
        private final String title;
        private final boolean last;

        Item(Component content, String title, boolean last) {
            this.content = content;
            this.title = title;
            this.last = last;
        }

        public Component getContentComponent() {
            return content;
        }

        public String getTitle() {
            return title;
        }

        public boolean isLast() {
            return last;
        }
    }

    private final List<Item> items = new ArrayList<Item>();
    private int current = 0;

    public void addItem(Component content, String title, boolean isLast) {
        items.add(new Item(content, title, isLast));
    }

    public Item getItemByTitle(String title) {
        for (Item item : items)
            if (item.title.equals(title))
                return item;
        return null;
    }

    public int getCurrentItemIndex() {
        return current;
    }

    public void setCurrentItemIndex(int index) {
        if (index < 0 || index >= items.size())
            throw new IndexOutOfBoundsException("no wizard step " + index);
        current = index;
    }

    public Item getCurrentItem() {
        return items.get(current);
    }
}
