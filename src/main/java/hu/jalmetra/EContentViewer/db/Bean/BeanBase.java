package hu.jalmetra.EContentViewer.db.Bean;

/**
 * Common superclass of the stored beans. It holds no state, so subclasses written with Gson
 * carry only their own fields.
 */
public class BeanBase {
}
