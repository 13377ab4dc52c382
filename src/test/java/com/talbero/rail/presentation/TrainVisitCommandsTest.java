/*
 * Tests the recall and flip commands of the train visit list, firing each one by entity name and
 * train visit key through Host. Recall is checked on one departed train and on one that has not
 * departed, and the dialog list is counted between the two calls. Flip depends on the canned
 * dialog answer, so NO and YES are set in turn, and the answer is cleared after each test.
 */
package com.talbero.rail.presentation;

import com.talbero.argo.business.atoms.CarrierVisitPhaseEnum;
import com.talbero.framework.presentation.ui.message.ButtonType;
import com.talbero.framework.presentation.ui.message.MessageDialog;
import com.talbero.host.Host;
import com.talbero.rail.BaseRailHostTest;
import com.talbero.rail.RailPropertyKeys;
import com.talbero.rail.business.atoms.TrainDirectionEnum;
import com.talbero.rail.business.entity.RailcarVisit;
import com.talbero.rail.business.entity.TrainVisitDetails;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import static com.talbero.rail.presentation.PresentationTestData.carsOnT1;
import static com.talbero.rail.presentation.PresentationTestData.train;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * The commands of the train visit list: recall and flip.
 */
public class TrainVisitCommandsTest extends BaseRailHostTest {

    @After
    public void leaveDialogsUnanswered() {
        // Clears the canned YES or NO so it does not carry into another test.
        Host.answerDialogs(null);
    }

    @Test
    public void recallBringsTheDepartedTrainBackAndShowsWhyAnotherCannot() {
        TrainVisitDetails departed = train(TrainDirectionEnum.OUTBOUND);
        // The outbound train is made departed, with an actual departure one hour ago, so there is
        // a departure time for recall to clear.
        departed.getCvdCv().setCvVisitPhase(CarrierVisitPhaseEnum.DEPARTED);
        departed.getCvdCv().setCvATD(new Date(System.currentTimeMillis() - 3600L * 1000L));
        TrainVisitDetails notDeparted = train(TrainDirectionEnum.INBOUND);

        Host.fireCommand("recallTrainVisitCommand", "TrainVisitDetails", departed.getCvdGkey());
        // The dialog count is taken between the two commands, so the check below finds only the
        // dialog from the second, failing recall.
        int dialogs = MessageDialog.getShownDialogs().size();
        Host.fireCommand("recallTrainVisitCommand", "TrainVisitDetails", notDeparted.getCvdGkey());

        assertEquals(CarrierVisitPhaseEnum.COMPLETE, departed.getCvdCv().getCvVisitPhase());
        assertNull(departed.getCvdCv().getCvATD());
        List<MessageDialog> shown = MessageDialog.getShownDialogs();
        // Exactly one new dialog is expected, with the failed-recall title and the cannot-recall
        // message as its first entry.
        assertEquals(dialogs + 1, shown.size());
        assertEquals(RailPropertyKeys.RECALL_TRAIN_FAILED, shown.get(shown.size() - 1).getTitleKey());
        assertEquals(RailPropertyKeys.CANNOT_RECALL_TRAIN, shown.get(shown.size() - 1).getMessages().get(0).getMessageKey());
    }

    @Test
    public void flipReversesTheTrainsRailcarsOnceTheUserConfirms() {
        TrainVisitDetails tvd = train(TrainDirectionEnum.INBOUND);
        List<RailcarVisit> cars = carsOnT1(tvd, 3);

        // Answering NO must leave the sequence exactly as carsOnT1 created it.
        Host.answerDialogs(ButtonType.NO);
        Host.fireCommand("flipTrainCommand", "TrainVisitDetails", tvd.getCvdGkey());
        assertEquals(cars, RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd));
        Host.answerDialogs(ButtonType.YES);
        Host.fireCommand("flipTrainCommand", "TrainVisitDetails", tvd.getCvdGkey());

        // After YES, the expected order is the original list of three cars in reverse.
        Collections.reverse(cars);
        assertEquals(cars, RailcarVisit.getRvdtlsInboundRailcarVisitsSortBySeq(tvd));
    }
}
