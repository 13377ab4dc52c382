// Stand-in for the platform's EDI message element RailConsistTransactionsDocument: a plain bean holding the values of the message.
package com.talbero.argo;

import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;

/**
 * A rail consist message: its transactions.
 */
public class RailConsistTransactionsDocument extends XmlAnyTypeImpl {

    /**
     * Makes new documents, as the message parser does.
     */
    public static final class Factory {

        private Factory() {
        }

        public static RailConsistTransactionsDocument newInstance() {
            return new RailConsistTransactionsDocument();
        }
    }

    public RailConsistTransactions getRailConsistTransactions() {
        return _railConsistTransactions;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public RailConsistTransactions addNewRailConsistTransactions() {
        _railConsistTransactions = new RailConsistTransactions();
        return _railConsistTransactions;
    }

    /**
     * The transactions of a rail consist message.
     */
    public static class RailConsistTransactions {

        public RailConsistTransactionDocument.RailConsistTransaction[] getRailConsistTransactionArray() {
            return _railConsistTransaction.toArray(new RailConsistTransactionDocument.RailConsistTransaction[0]);
        }

        /**
         * Appends a new element and returns it.
         */
        public RailConsistTransactionDocument.RailConsistTransaction addNewRailConsistTransaction() {
            RailConsistTransactionDocument.RailConsistTransaction element = new RailConsistTransactionDocument.RailConsistTransaction();
            _railConsistTransaction.add(element);
            return element;
        }

        private final java.util.List<RailConsistTransactionDocument.RailConsistTransaction> _railConsistTransaction = new java.util.ArrayList<>();
    }

    private RailConsistTransactions _railConsistTransactions;
}
