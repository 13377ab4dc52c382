// Stand-in for the platform's EDI message element RailWayBillTransactionsDocument: a plain bean holding the values of the message.
package com.talbero.argo;

import org.apache.xmlbeans.impl.values.XmlAnyTypeImpl;

/**
 * A rail way bill message: its transactions.
 */
public class RailWayBillTransactionsDocument extends XmlAnyTypeImpl {

    /**
     * Makes new documents, as the message parser does.
     */
    public static final class Factory {

        private Factory() {
        }

        public static RailWayBillTransactionsDocument newInstance() {
            return new RailWayBillTransactionsDocument();
        }
    }

    public RailWayBillTransactions getRailWayBillTransactions() {
        return _railWayBillTransactions;
    }

    /**
     * Adds the element (in place of any present) and returns it.
     */
    public RailWayBillTransactions addNewRailWayBillTransactions() {
        _railWayBillTransactions = new RailWayBillTransactions();
        return _railWayBillTransactions;
    }

    /**
     * The transactions of a rail way bill message.
     */
    public static class RailWayBillTransactions {

        public RailWayBillTransactionDocument.RailWayBillTransaction[] getRailWayBillTransactionArray() {
            return _railWayBillTransaction.toArray(new RailWayBillTransactionDocument.RailWayBillTransaction[0]);
        }

        /**
         * Appends a new element and returns it.
         */
        public RailWayBillTransactionDocument.RailWayBillTransaction addNewRailWayBillTransaction() {
            RailWayBillTransactionDocument.RailWayBillTransaction element = new RailWayBillTransactionDocument.RailWayBillTransaction();
            _railWayBillTransaction.add(element);
            return element;
        }

        private final java.util.List<RailWayBillTransactionDocument.RailWayBillTransaction> _railWayBillTransaction = new java.util.ArrayList<>();
    }

    private RailWayBillTransactions _railWayBillTransactions;
}
