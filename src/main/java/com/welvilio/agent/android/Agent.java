package com.welvilio.agent.android;

import com.welvilio.core.AgentContext;
import com.welvilio.core.NullAgentInfo;

/**
 * Holds the running agent. Until a start succeeds (and after a stop) the implementation is the
 * empty NullAgentInfo. The build-time class rewriter marks this class with @ClassRewriter; the
 * start refuses to run when the mark is missing.
 */
public final class Agent {
    private static final String AGENT_VERSION = "3.8.7.2";
    private static final AgentContext NULL_IMPL = new NullAgentInfo();

    /**
     * Version of the rewriter that instrumented the app, taken from the mark at start.
     */
    public static String CLASSREWRITER_VERSION = "Null";

    private static volatile AgentContext impl = NULL_IMPL;

    private Agent() {
    }

    public static AgentContext getImpl() {
        return impl;
    }

    public static void setImpl(AgentContext agentImpl) {
        impl = agentImpl == null ? NULL_IMPL : agentImpl;
    }

    public static boolean isNullAgentImpl() {
        return impl == NULL_IMPL;
    }

    public static String getAgentVersion() {
        return AGENT_VERSION;
    }

    public static String getClassRewriterVersion() {
        return CLASSREWRITER_VERSION;
    }
}
