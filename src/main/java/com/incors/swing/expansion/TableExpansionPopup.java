/*
 * Supplies table-specific popup content by casting the stored provider back to the table's
 * provider type.
 */
package com.incors.swing.expansion;

class TableExpansionPopup extends ExpansionPopup {
    public TableExpansionPopup(ExpansionTable.ExpansionProviderImpl provider) {
        super(provider);
    }

    protected ExpansionPopupContent createContent() {
        return new TableExpansionPopupContent((ExpansionTable.ExpansionProviderImpl)provider);
    }
}
