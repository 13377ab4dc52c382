// Stand-in for the platform's client of the planning server (XPS) and for the server itself: it answers each request.
package com.talbero.argo.business.xps;

import com.talbero.community.bento.BentoNode;
import com.talbero.community.message.Message;
import com.talbero.xpscache.constants.BentoMessageResultCode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends a request to the planning server and returns its reply. No planning server runs here: every request that
 * decodes is answered with a reply of the same message id and result 0 (success); one that does not decode with
 * result 2 (invalid request). The requests received are kept, decoded, for inspection.
 */
public class XpsTpcClient {

    public Message sendRequest(Message inRequest) throws IOException {
        int result;
        inRequest.getData().prepareToRead();
        try {
            _requests.add(new BentoNode(inRequest));
            result = BentoMessageResultCode.SUCCESS;
        } catch (IOException e) {
            result = BentoMessageResultCode.INVALID_REQUEST;
        }
        BentoNode reply = new BentoNode("Reply");
        reply.addInteger("result", result);
        Message message = new Message(inRequest.getMessageID());
        reply.writeToStream(message);
        return message;
    }

    /**
     * @return the requests received so far, oldest first
     */
    public List<BentoNode> getRequests() {
        return _requests;
    }

    private final List<BentoNode> _requests = new ArrayList<>();
}
