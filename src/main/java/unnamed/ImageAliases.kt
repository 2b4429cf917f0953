package unnamed

// Other names the Kotlin files use for the image types.
typealias PanelColor = DisplayPalette
typealias RenderCache = ImageCache
typealias RenderedImage = EncodedImage
