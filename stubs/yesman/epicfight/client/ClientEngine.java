// Stand-in for Epic Fight's ClientEngine: the client-side holder of the render engine.
package yesman.epicfight.client;

import yesman.epicfight.client.renderer.RenderEngine;

public class ClientEngine {
    private static final ClientEngine INSTANCE = new ClientEngine();

    public RenderEngine renderEngine = new RenderEngine();

    public static ClientEngine getInstance() { return INSTANCE; }
}
