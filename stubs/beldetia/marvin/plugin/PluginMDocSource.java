// Plain stand-in for the host program's plug-in framework, which is not part of this project.
package beldetia.marvin.plugin;

import java.util.Iterator;

/**
 * The source of result documents that a display reads.
 */
public class PluginMDocSource {
    private final Iterator documents;
    private final int count;

    /**
     * Creates the source.
     *
     * @param documents iterator over the result documents
     * @param count the number of documents
     */
    public PluginMDocSource(Iterator documents, int count) {
        this.documents = documents;
        this.count = count;
    }

    /**
     * Returns the number of documents.
     *
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * Returns the next document.
     *
     * @return the next document, or null at the end
     */
    public Object next() {
        return documents.hasNext() ? documents.next() : null;
    }
}
