// Stand-in of the platform (host); minimal working version for this plug-in.
package org.daldaren.db;

public final class Resource {
    private final long id;

    Resource(long id) {
        this.id = id;
    }

    public long getResourceId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Resource && ((Resource) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
