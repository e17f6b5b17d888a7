/*
 * Immutable pair of layout resource ids for a Section, made only through the nested Builder:
 * builder() gives a fresh Builder, each setter returns it for chaining, and build() copies
 * whatever has been set at that moment.
 */
package app.core.phone.section;

/**
 * Layouts of one Section: the layout of its items and the layout of its header.
 */
public class SectionConfig {
    public final int itemLayout;
    public final int headerLayout;

    private SectionConfig(Builder builder) {
        this.itemLayout = builder.itemLayout;
        this.headerLayout = builder.headerLayout;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int itemLayout;
        private int headerLayout;

        public Builder itemLayout(int itemLayout) {
            this.itemLayout = itemLayout;
            return this;
        }

        public Builder headerLayout(int headerLayout) {
            this.headerLayout = headerLayout;
            return this;
        }

        /**
         * Any layout never set is copied as 0.
         */
        public SectionConfig build() {
            return new SectionConfig(this);
        }
    }
}
