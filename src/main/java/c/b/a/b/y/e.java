package c.b.a.b.y;

public class e extends c.b.a.b.k.b_2 {
}
