package com.seldenia.system.common.tree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TreeNodesTest {

    @Test
    public void envelopeRoundTrip() throws Exception {
        TreeNodes nodes = new TreeNodes();
        nodes.setTreeNode("ecity.head.msgname", "userloginreq");
        nodes.setTreeNode("ecity.svccont.user.phone", "13800000001");
        StringBuffer sb = new StringBuffer();
        nodes.Nodes2String(sb);

        TreeNodes parsed = new TreeNodes();
        parsed.Byte2Nodes(sb.toString().getBytes("UTF-8"));
        assertEquals("userloginreq", parsed.getTreeNode("ecity.head.msgname"));
        assertEquals("13800000001", parsed.getTreeNode("ecity.svccont.user.phone"));
    }
}
