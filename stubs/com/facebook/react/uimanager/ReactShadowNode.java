// Stand-in for React Native's ReactShadowNode (layout node type; no layout engine here).
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode> {}
