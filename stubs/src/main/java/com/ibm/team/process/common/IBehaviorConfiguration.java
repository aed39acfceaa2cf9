// Stand-in for the process component's configuration of an operation's behaviour.
package com.ibm.team.process.common;

public interface IBehaviorConfiguration {
}
