package com.talbero.rail.business;

import com.talbero.inventory.business.units.AbstractInventoryTestCase;
import com.talbero.rail.business.schedule.MoveCount;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MoveCountSaTestSuite extends AbstractInventoryTestCase {
  public MoveCountSaTestSuite(String inS) {
    super(inS);
  }//end constructor

  public static Test suite() {
    return new TestSuite(MoveCountSaTestSuite.class);
  }//end suite

  public void testMoveCounts() {

    //no data needed, so just start at yard
    startHibernateAtYard1111();

    // Two counts built field by field with identical values, so equals can be checked both ways.
    MoveCount mCount1 = new MoveCount();
    mCount1.setMcBbkLoad(100L);
    mCount1.setMcBbkDischarge(100L);
    mCount1.setMcLoad(100L);
    mCount1.setMcDischarge(100L);

    MoveCount mCount2 = new MoveCount();
    mCount2.setMcBbkLoad(100L);
    mCount2.setMcBbkDischarge(100L);
    mCount2.setMcLoad(100L);
    mCount2.setMcDischarge(100L);

    //two identical counts should always return true on match
    assertTrue(mCount1.equals(mCount2));

    //for all changes the equality check should return false
    mCount2.setMcBbkLoad(200L);
    assertFalse(mCount1.equals(mCount2));
    // Restore each field before changing the next, so every false result comes from exactly one
    // differing field.
    mCount2.setMcBbkLoad(100L);

    mCount2.setMcBbkDischarge(200L);
    assertFalse(mCount1.equals(mCount2));
    mCount2.setMcBbkDischarge(100L);

    mCount2.setMcLoad(200L);
    assertFalse(mCount1.equals(mCount2));
    mCount2.setMcLoad(100L);

    mCount2.setMcDischarge(200L);
    assertFalse(mCount1.equals(mCount2));
    mCount2.setMcDischarge(100L);

    //back to good case, just to be sure we didn't have issue with incremental change in test
    assertTrue(mCount1.equals(mCount2));

    //only check for null on this side (other checked below)
    assertFalse(mCount1.equals(null));

    // isSameMoveCount must also reject null without throwing.
    assertFalse(mCount1.isSameMoveCount(null));

    endHibernate();
  }//end testMoveCounts
}//end MoveCountSaTestSuite
