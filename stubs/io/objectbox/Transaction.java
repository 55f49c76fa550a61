// Stand-in for ObjectBox (io.objectbox): a small in-memory object store; not the library.
package io.objectbox;

public class Transaction {
    Transaction() {
    }
}
