/*
 * Stands in for androidx.mediarouter's MediaRouteSelector (not served here): the control
 * categories a MediaRouter callback wants routes for.
 */
package androidx.mediarouter.media;

import java.util.ArrayList;
import java.util.List;

public final class MediaRouteSelector {
    final List<String> controlCategories;

    MediaRouteSelector(List<String> controlCategories) {
        this.controlCategories = controlCategories;
    }

    @Override
    public String toString() {
        return "MediaRouteSelector{" + controlCategories + "}";
    }

    public static final class Builder {
        private final List<String> controlCategories = new ArrayList<>();

        public Builder addControlCategory(String category) {
            // Accepts null, where the library's Builder throws IllegalArgumentException.
            if (!controlCategories.contains(category)) {
                controlCategories.add(category);
            }
            return this;
        }

        public MediaRouteSelector build() {
            return new MediaRouteSelector(new ArrayList<>(controlCategories));
        }
    }
}
