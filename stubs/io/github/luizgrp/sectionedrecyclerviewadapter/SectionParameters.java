// Stand-in for SectionedRecyclerViewAdapter (io.github.luizgrp.sectionedrecyclerviewadapter):
// the layout ids of a section's header, items and footer.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionParameters {
    final Integer headerResourceId;
    final Integer footerResourceId;
    final int itemResourceId;

    private SectionParameters(Builder b) {
        headerResourceId = b.header;
        footerResourceId = b.footer;
        itemResourceId = b.item;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private Integer header;
        private Integer footer;
        private int item;

        public Builder headerResourceId(int id) {
            header = id;
            return this;
        }

        public Builder footerResourceId(int id) {
            footer = id;
            return this;
        }

        public Builder itemResourceId(int id) {
            item = id;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
